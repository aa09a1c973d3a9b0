package com.minotra.sharedme.impl;

/**
 * The campaign list's page screen: shows extra "url" under extra "title", as WebViewActivity
 * does.
 */
public class CWWebViewActivity extends WebViewActivity {
}

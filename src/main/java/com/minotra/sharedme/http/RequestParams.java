package com.minotra.sharedme.http;

import unnamed.AjaxParams;

/**
 * HttpClent's form parameters: the AjaxParams of the FinalHttp-style client (not AndroidAsync's
 * Multimap).
 */
public class RequestParams extends AjaxParams {
}

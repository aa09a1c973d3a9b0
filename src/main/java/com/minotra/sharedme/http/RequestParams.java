package com.minotra.sharedme.http;

import unnamed.AjaxParams;

/**
 * HttpClent's form parameters: the AjaxParams of the FinalHttp-style client (not the async
 * client's unnamed.RequestParams).
 */
public class RequestParams extends AjaxParams {
}

package com.uc.tudoo.mediaplayer.core;

/**
 * Outcomes of resolving a video id to its stream (the parsing itself is preload.UrlParser). The
 * ordinal is what analytics reports as err_code.
 */
public class SourceParser {

    public enum ParseResult {
        RESULT_CANNOT_CATCH_SOURCE,
        RESULT_EXCEPTION,
        RESULT_REQUEST_FAILED,
        RESULT_PARSE_EXCEPTION
    }
}

/*
 * Error categories that API helpers pass to their listeners on failure.
 */
package com.dorbefen.api.research.models;

public enum BaseAPIErrorType
{
    UnknownError,
    InternetConnectionError,
    XMLOutputError
}

package com.fenlenex.extendedandroidasynchttp;

/**
 * Base interface for response parsers.
 * 
 */
interface ResponseParser
{
}

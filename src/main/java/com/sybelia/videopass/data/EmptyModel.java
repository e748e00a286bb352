/*
 * Type with no fields or methods; PlatformConfig uses it for its settings field.
 */
package com.sybelia.videopass.data;

public class EmptyModel {
}

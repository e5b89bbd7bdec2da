/*
 * Declares an empty class with no fields or methods.
 */
package com.synenor.android.client.components;

public class MessageView {
}

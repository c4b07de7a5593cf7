/*
 * Declares an empty final class with no fields, methods or behaviour.
 */
package com.valsadex.funny.main.ui;

public final class EmptyHolder
{
}

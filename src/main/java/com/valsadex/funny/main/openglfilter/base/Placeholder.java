/*
 * An empty final class with no members; EffectInstaller keeps one instance.
 */
package com.valsadex.funny.main.openglfilter.base;

public final class Placeholder {}

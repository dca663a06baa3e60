/*
 * Declares a FileUris subclass in this package that adds no members.
 */
package com.dradavex.pl;

import unnamed.FileUris;

public class xFileProvider_ extends FileUris {
}

/*
 * Inherits all FileProvider behaviour unchanged and only supplies its own class name.
 */
package com.qualetor.astragale.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}

/*
 * Reuses FileProvider's behaviour unchanged under an app-specific class name.
 */
package gr.prilerio.mega.isokratis.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {}

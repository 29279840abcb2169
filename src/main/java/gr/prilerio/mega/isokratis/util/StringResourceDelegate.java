/*
 * Lets an object supply a string resource ID through getResource.
 */
package gr.prilerio.mega.isokratis.util;

public interface StringResourceDelegate {
    int getResource();
}

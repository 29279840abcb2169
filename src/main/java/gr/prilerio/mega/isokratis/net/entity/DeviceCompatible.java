/*
 * Lets License and Trial be handled alike through their Device.
 */
package gr.prilerio.mega.isokratis.net.entity;

public interface DeviceCompatible {
    Device getDevice();
}

/*
 * Holds a device record linked to a user, identified by the string from Util.getUniqueIdentifier;
 * create stamps that string and isCurrentDevice compares against it.
 */
package gr.prilerio.mega.isokratis.net.entity;

import gr.prilerio.mega.isokratis.util.Util;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class Device {

    private Integer id;

    private User user;

    private String identifier;

    public static Device create(User user) {

        String uniqueUUID = Util.getUniqueIdentifier();

        return new Device(0, user, uniqueUUID);
    }

    public static boolean isCurrentDevice(Device device) {
        // Throws NullPointerException when device or its identifier is null.
        return device.identifier.equals(Util.getUniqueIdentifier());
    }
}

/*
 * Builds license records for a user, each with a fresh Device from Device.create and the current
 * time. The three factories differ only in where the identifier and log come from.
 * UserService.registerLicense sends such a record.
 */
package gr.prilerio.mega.isokratis.net.entity;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import gr.prilerio.mega.isokratis.database.UserStore;
import gr.prilerio.mega.isokratis.util.Util;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class License implements DeviceCompatible {

    private Integer id;

    private User user;

    /**
     * Lombok's NonNull makes the generated all-args constructor and setter throw
     * NullPointerException on null, so every factory must supply an identifier.
     */
    @NonNull
    private String identifier;

    private Device device;

    private String log;

    private Date date;

    public static License newProductAlreadyPurchasedLicense(Activity activity) {
        User user = UserStore.getUserOrThrow(activity);
        Device device = Device.create(user);
        String id = String.valueOf(user.getId());

        return new License(null, user, id, device, null, new Date());
    }

    public static License newGooglePlayLicense(Activity activity, Purchase purchase) {
        User user = UserStore.getUserOrThrow(activity);
        Device device = Device.create(user);
        String orderId = purchase.getOrderId();
        // Keeps the purchase's raw JSON as the log alongside its order id.
        String log = purchase.getOriginalJson();

        return new License(null, user, orderId, device, log, new Date());
    }

    public static License newTestLicense(User user) {
        Device device = Device.create(user);
        String id = Util.getUniqueIdentifier();

        return new License(null, user, id, device, null, new Date());
    }
}

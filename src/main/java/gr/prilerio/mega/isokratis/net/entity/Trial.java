/*
 * Carries a user's trial state: when it started, how many app launches it has counted, and on
 * which device.
 */
package gr.prilerio.mega.isokratis.net.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Trial implements DeviceCompatible {
    private Integer id;

    private User user;

    @SerializedName("started_at")
    private Date startedAt;

    @SerializedName("app_launches")
    private Integer appLaunches;

    private Device device;

    /**
     * Expired once one launch is counted: 0 gives false, 1 or more gives true. A null appLaunches
     * throws on unboxing.
     */
    public boolean isExpired() {
        return appLaunches >= 1;
    }

    @Override
    public String toString() {
        return "Trial{" +
                "id=" + id +
                ", startedAt=" + startedAt +
                ", appLaunches=" + appLaunches +
                '}';
    }
}

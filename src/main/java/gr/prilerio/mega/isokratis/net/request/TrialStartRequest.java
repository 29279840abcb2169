package gr.prilerio.mega.isokratis.net.request;

import gr.prilerio.mega.isokratis.net.entity.Device;
import gr.prilerio.mega.isokratis.net.entity.User;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * Body of the trial start call, pairing a user with the device the trial is bound to.
 */
@Getter
@Setter
@AllArgsConstructor
public class TrialStartRequest {
    private User user;

    private Device device;
}

package gr.prilerio.mega.isokratis.net.request;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * Body of the password update call.
 */
@Getter
@Setter
@AllArgsConstructor
public class UpdateUserPasswordRequest {
    private String currentPassword;

    private String newPassword;
}

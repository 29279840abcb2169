/*
 * Combines the trial and license that UserService.getBillingStatus returns for a user.
 */
package gr.prilerio.mega.isokratis.net.entity;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
public class UserBillingStatus {
    private Trial trial;

    private License license;
}

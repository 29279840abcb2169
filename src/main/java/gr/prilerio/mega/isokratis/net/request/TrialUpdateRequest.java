/*
 * Pairs a user with a trial as the request body that UserService.updateTrial sends with PUT.
 */
package gr.prilerio.mega.isokratis.net.request;

import gr.prilerio.mega.isokratis.net.entity.Trial;
import gr.prilerio.mega.isokratis.net.entity.User;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class TrialUpdateRequest {
    private User user;

    private Trial trial;
}

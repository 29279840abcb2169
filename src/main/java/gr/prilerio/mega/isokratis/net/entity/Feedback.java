package gr.prilerio.mega.isokratis.net.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A message a user sends about the app.
 */
@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class Feedback {

    private User user;

    private String message;
}

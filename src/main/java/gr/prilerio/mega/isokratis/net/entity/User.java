/*
 * Holds a user's record, with Lombok generating the accessors and both constructors; getFullName
 * joins the first and last names with one space, and newUser builds a user that has no id and no
 * uuid and is not a super admin.
 */
package gr.prilerio.mega.isokratis.net.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
public class User {

    private Integer id;

    private String uuid;

    private String email;

    private String firstName;

    private String lastName;

    private String password;

    private boolean superAdmin;

    public String getFullName() {
        return firstName + " " + lastName;
    }

    public static User newUser(CharSequence email, CharSequence firstName, CharSequence lastName, CharSequence password) {
        // Each argument is turned into a String with toString, so none may be null; id and uuid
        // are left null.
        return new User(null, null, email.toString(), firstName.toString(), lastName.toString(), password.toString(), false);
    }
}

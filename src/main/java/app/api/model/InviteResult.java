/*
 * A single-field model that carries an invite id.
 */
package app.api.model;

public class InviteResult {

    public int inviteId;
}

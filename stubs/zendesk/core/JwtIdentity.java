// Stand-in for the Zendesk support SDK (not served by any registry): only the members that this
// project calls, keeping what it is given.
package zendesk.core;

/** The user, by the token that the app's server signs for it. */
public class JwtIdentity {
    private final String jwtUserIdentifier;

    public JwtIdentity(String jwtUserIdentifier) {
        this.jwtUserIdentifier = jwtUserIdentifier;
    }

    public String getJwtUserIdentifier() {
        return jwtUserIdentifier;
    }
}

// Stand-in for the Zendesk support SDK (not served by any registry): only the members that this
// project calls, keeping what it is given.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String zendeskUrl;
    private JwtIdentity identity;

    /**
     * Keeps only the URL; the context and both ids are ignored.
     */
    public void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.zendeskUrl = zendeskUrl;
    }

    public void setIdentity(JwtIdentity identity) {
        this.identity = identity;
    }

    public String getZendeskUrl() {
        return zendeskUrl;
    }

    public JwtIdentity getIdentity() {
        return identity;
    }
}

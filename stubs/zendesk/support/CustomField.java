// Stand-in for the Zendesk support SDK (not served by any registry): only the members that this
// project calls, keeping what it is given.
package zendesk.support;

import java.io.Serializable;

/** A value for one field of a ticket form. */
public class CustomField implements Serializable {
    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

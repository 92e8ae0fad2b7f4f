/*
 * Immutable request body for the bind call; Jackson writes the public field names, including the
 * capitalised Address and BindingType, as the JSON keys.
 */
package au.gov.pelvedex.water.waterlive.notifyapi.model;

/**
 * Twilio binding representation.
 */
public class Binding {
    public final String identity;
    public final String Address;
    public final String BindingType;

    public Binding(String identity, String notificationAddress, String bindingType) {
        this.identity = identity;
        this.Address = notificationAddress;
        this.BindingType = bindingType;
    }
}

package au.gov.pelvedex.water.waterlive.notifyapi.model;

/**
 * Body of the binding reply; callers check only the HTTP status.
 */
public class CreateBindingResponse {
    public String message;

    public String getMessage() {
        return message;
    }
}

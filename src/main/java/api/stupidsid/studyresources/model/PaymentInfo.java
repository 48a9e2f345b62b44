/*
 * Four string properties (label, value, description, code) sit behind plain getters and setters,
 * with no link between them and no validation.
 */
package api.stupidsid.studyresources.model;

public class PaymentInfo {


    /**
     * Fields start as empty strings rather than null, so getters return non-null text until a
     * setter is passed null.
     */
    private String label = "";
    private String value = "";
    private String description = "";
    private String code = "";

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }

    public String getCode() {
        return code;
    }

    public void setLabel(String label) {

        this.label = label;
    }

    public void setValue(String value) {

        this.value = value;
    }

    public void setDescription(String description) {

        this.description = description;
    }

    public void setCode(String code) {

        this.code = code;
    }
}

package api.stupidsid.studyresources.model;

/**
 * Holds only phone and email. The address, city, state and country setters accept a value but
 * store nothing, so no getter can return it.
 */
public class UserProfile {

    private String phone;
    private String email;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setAddress(String address) {
    }

    public void setCity(String city) {
    }

    public void setState(String state) {
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public void setPhone(String phone) {

        this.phone = phone;
    }

    public void setCountry(String country) {
    }
}

package api.stupidsid.studyresources.model;

/**
 * Holds phone, email, address, city, state and country. The course list reuses it as a row holder,
 * so each field may carry a course column instead.
 */
public class UserProfile {

    private String phone;
    private String email;
    private String address;
    private String city;
    private String state;
    private String country;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public void setPhone(String phone) {

        this.phone = phone;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}

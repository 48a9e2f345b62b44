/*
 * Mutable holder for a postal address split into street, city, state, zip and country strings.
 * Each getter returns whatever its setter last stored, and nothing is checked or normalised.
 */
package api.stupidsid.studyresources.model;

public class AddressDetails  {

    private String street;
    private String city;
    private String country;
    /**
     * Zip is kept as text, so leading zeros and letters survive unchanged.
     */
    private String zip;
    private String state;

    public String getStreet() {
        return street;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getZip() {
        return zip;
    }

    public String getState() {
        return state;
    }

    public void setStreet(String street) {

        this.street = street;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {

        this.country = country;
    }

    public void setZip(String zip) {

        this.zip = zip;
    }

    public void setState(String state) {

        this.state = state;
    }


}

/*
 * A plain two-field bean pairing an area code with its country name; each field stays null until
 * its setter is called.
 */
package bean;

/**
 * One entry of assets/country.xml for the area-code picker.
 */
public class CountryCode {
    private String countryCode;
    private String countryName;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}

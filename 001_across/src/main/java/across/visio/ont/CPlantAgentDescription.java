/*
 * Holds the name, city and country of a plant agent as plain strings, set through the constructor
 * or the setters, with no validation, so null values are kept as given.
 */
package across.visio.ont;

/**
 * Description of a plant agent: its name, city and country.
 */
public class CPlantAgentDescription {

    private String _name = null;
    private String _country = null;
    private String _city = null;


    /**
     * Arguments come in the order name, city, country, unlike the field order, and are stored
     * through the setters.
     */
    public CPlantAgentDescription(String name, String city, String country) {
        setName(name);
        setCity(city);
        setCountry(country);
    }

    /*
     * Getters and setters
     */

    public String getName()
    {
        return this._name;
    }

    public String getCountry()
    {
        return this._country;
    }

    public String getCity()
    {
        return this._city;
    }

    public void setName(String Name)
    {
        this._name = Name;
    }

    public void setCountry(String Country)
    {
        this._country = Country;
    }

    public void setCity(String City)
    {
        this._city = City;
    }
}

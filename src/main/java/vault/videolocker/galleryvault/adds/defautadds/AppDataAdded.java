/*
 * Plain holder of seven public string fields with no behavior; each starts as null.
 */
package vault.videolocker.galleryvault.adds.defautadds;

public class AppDataAdded {

    public String dataOne;
    public String dataTwo;
    public String dataThree;
    public String dataFour;
    public String dataFive;
    public String dataSix;
    public String dataSeven;
}

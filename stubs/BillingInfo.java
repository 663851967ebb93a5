// A stand-in for the SMS billing service configuration, which cannot be had here.
// It answers unpaid: there is no free number and no free content.
public class BillingInfo {
    String chargeNumber;
    String chargeContent;
    int chargeCount;
    int chargePrice;
    String chargeTip;

    public BillingInfo() {
    }

    public String getFreeNumber() {
        return null;
    }

    public String getFreeContent() {
        return null;
    }

    public String getChargeNumber() {
        return chargeNumber;
    }

    public String getChargeContent() {
        return chargeContent;
    }

    public int getChargeCount() {
        return chargeCount;
    }

    public int getChargePrice() {
        return chargePrice;
    }

    public String getChargeTip() {
        return chargeTip;
    }
}

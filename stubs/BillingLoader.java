// A stand-in for the SMS billing service configuration, which cannot be had here.
// It answers unpaid: the BillingInfo it returns has no free number.
public class BillingLoader {

    // Called as load("517", "009", "03", "108", "4"): the charge number and content are built from the
    // codes, the message count is the last argument, and each message costs 1 yuan.
    public static BillingInfo load(String gameId, String cpId, String channelId, String serviceCode, String count) {
        BillingInfo info = new BillingInfo();
        info.chargeNumber = serviceCode;
        info.chargeContent = gameId + cpId + channelId;
        info.chargeCount = Integer.parseInt(count);
        info.chargePrice = 1;
        info.chargeTip = "本服务由示例工作室提供。";
        return info;
    }
}

package it.nbf.ipermediacliente;

/**
 * One choice of the coupon detail's option button: its code and its label.
 */
public class CouponOption {
    private String id;
    private String label;

    /**
     * Both values are kept as given, null included.
     */
    public CouponOption(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() { return id; }
    public String getLabel() { return label; }
}

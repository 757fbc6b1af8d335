package garnenex.bean;

import java.util.List;

public class SkuStock {
    private double amount;
    private String sku_no;
    private String storage_code;
    private List<SkuBatch> batch_invs;
    /**
     * @return the amount
     */
    public double getAmount() {
        return amount;
    }
    /**
     * @param amount the amount to set
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }
    /**
     * @return the sku_no
     */
    public String getSku_no() {
        return sku_no;
    }
    /**
     * @param sku_no the sku_no to set
     */
    public void setSku_no(String sku_no) {
        this.sku_no = sku_no;
    }
    /**
     * @return the storage_code
     */
    public String getStorage_code() {
        return storage_code;
    }
    /**
     * @param storage_code the storage_code to set
     */
    public void setStorage_code(String storage_code) {
        this.storage_code = storage_code;
    }
	public List<SkuBatch> getBatch_invs() {
		return batch_invs;
	}
	public void setBatch_invs(List<SkuBatch> batch_invs) {
		this.batch_invs = batch_invs;
	}
}

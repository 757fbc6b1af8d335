package garnenex.bean;

public class SkuBatch {
    private String batch_no;
    private long expired_date;
    private double num;
    private long produce_date;

    /**
     * @return the batch_no
     */
    public String getBatch_no() {
        return batch_no;
    }
    /**
     * @param batch_no the batch_no to set
     */
    public void setBatch_no(String batch_no) {
        this.batch_no = batch_no;
    }
    /**
     * @return the expired_date
     */
    public long getExpired_date() {
        return expired_date;
    }
    /**
     * @param expired_date the expired_date to set
     */
    public void setExpired_date(long expired_date) {
        this.expired_date = expired_date;
    }
    /**
     * @return the num
     */
    public double getNum() {
        return num;
    }
    /**
     * @param num the num to set
     */
    public void setNum(double num) {
        this.num = num;
    }
    /**
     * @return the produce_date
     */
    public long getProduce_date() {
        return produce_date;
    }
    /**
     * @param produce_date the produce_date to set
     */
    public void setProduce_date(long produce_date) {
        this.produce_date = produce_date;
    }
    
    @Override
    public String toString() {
        return "SkuBatch [batch_no=" + batch_no + ", expired_date=" + expired_date + ", num=" + num + ", produce_date=" + produce_date + "]";
    }
}

/*
 * Plain bean carrying a bill code string, which callers read and write through its getter and
 * setter.
 */
package com.briretec.gskclient.bean;

/*
 * 是否与顺序有关     
 *billcode ruleid
 */
public class BillCode {

    private String billcode;
    private String ruleid;

    public String getBillcode() {
        return billcode;
    }

    public void setBillcode(String billcode) {
        this.billcode = billcode;
    }

}

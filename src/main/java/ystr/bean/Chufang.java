package ystr.bean;

/**
 * 处方类型（DictDoc 中 fdname = 'PresCat' 的字典项）
 */
public class Chufang {
	private String dictvalue;//类型值
	private String dictlist;//类型名称

	public String getDictvalue() {
		return dictvalue;
	}

	/**
	 * Stored as given, with no check that the value is a PresCat item.
	 */
	public void setDictvalue(String dictvalue) {
		this.dictvalue = dictvalue;
	}

	public String getDictlist() {
		return dictlist;
	}

	public void setDictlist(String dictlist) {
		this.dictlist = dictlist;
	}
}

/*
 * Builds a GBK-encoded label command frame from the constructor's values and keeps it in
 * commandstring.
 */
package rentavio.dzbq.sendrecvive.zkjl;

public class send9807 {
	String head;
	String id ;
	String data;
	char light;
	int lighton;
	int sound; 

	public send9807(String head, String id,String data,char light,int lighton,int sound) {
		this.head = head;
		this.id = id;
		this.data = data;
		this.light = light;
		this.lighton = lighton; 
		this.sound = sound;
	} 

	byte[] commandstring = null;

	// 帧格式：头 + 编号 + "," + 数据的GBK字节长度 + 数据 + 灯色 + 亮灯 + 声音
	public byte[] makestring() { 

		try {
			
			 // The length is one char holding the data's GBK byte count, so "AB" gives char 2;
			 // lighton and sound are also written as raw chars.
			 commandstring = (new StringBuilder(String.valueOf(head)).toString()+ id+","
			+(char)data
			.getBytes("GBK").length+ data
			+ light
			+(char) lighton
			+(char) sound ).getBytes("GBK");

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("发送失败！");
		}
		 
		// On failure this is null or the previous frame.
		return commandstring;
	}
}

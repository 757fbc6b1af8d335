/*
 * Holds the parts of one label command and encodes them as a single GBK byte frame.
 */
package aaa.sendrecvive.zkjl;

public class send9807 {
	String head,id,data;
	char light;
	int lighton,sound;
	
	public send9807(String head,String id,String data, char light,int lighton,int sound){
		this.head=head;
		this.id = id;
		this.data = data;
		this.light = light;
		this.lighton=lighton;
		this.sound=sound;
	}
	
	byte[] commandstring=null;
	public byte[] makestring(){
		try {
			// The frame is head, id, a comma, one char whose code is data's GBK byte length, data,
			// light, then lighton and sound as raw char codes; for data "AB" the length char has
			// code 2.
			commandstring = ((head+id+","+(char)data.getBytes("GBK").length+data+light+(char)lighton+(char)(sound))).getBytes("GBK");
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("发送失败！");
		}
		// After a failed encoding this returns the previous frame, or null if none was ever built.
		return commandstring;
	}
}

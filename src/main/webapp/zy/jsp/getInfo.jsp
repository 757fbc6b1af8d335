<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*"%>
<% String s = request.getContextPath() + "/formservice?service=ystr.";
	Map<String, String> msg = new HashMap<String, String>();
	msg.put("success", "录入成功");
	msg.put("mobile", "该手机号已存在");
	msg.put("fail", "录入失败");
	String flag = (String) request.getAttribute("flag"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>顾客录入</title></head>
<body>
	<h3>顾客录入</h3>
	<p id="flag"><%=flag == null ? "" : msg.get(flag)%></p>
	<div id="yz" style="display:none">
		<p>请先验证本人手机号：<input id="mobile"> <input id="yzm" placeholder="验证码"> <button type="button" onclick="yz()">验证</button> <span id="yzmsg"></span></p>
	</div>
	<form method="post" action="<%=s%>saveInfo">
		<input type="hidden" name="userid" value="${param.userid}">
		<input type="hidden" name="staffid" value="${param.staffid}">
		<input type="hidden" name="entid" value="${param.entid}">
		<p>姓名 <input name="name" value="${name}"></p>
		<p>性别 <select name="sex"><option value="M">男</option><option value="F">女</option></select> 年龄 <input name="age" value="${age}"></p>
		<p>手机 <input name="phone" value="${mobile}"> 微信 <input name="wx" value="${wx}"></p>
		<p>呼叫中心 <input name="hj" value="${hj}"> 病种 <input name="bzSelect" value=""></p>
		<p>备注 <input name="remark" value="${remark}"></p>
		<p><label><input type="checkbox" name="isPartman" value="Y"> 合伙人</label></p>
		<p><button type="submit">录入</button></p>
	</form>
	<script>
		var q = "&userid=${param.userid}&staffid=${param.staffid}&entid=${param.entid}";
		function get(m, p) {
			return fetch("<%=s%>" + m + q + (p || "")).then(function (r) { return r.text(); }).then(function (t) { return t.trim(); });
		}
		get("checkUser").then(function (t) { if (t == "1") { document.getElementById("flag").innerHTML = "没有该员工的会员信息"; } });
		get("checkIsYz").then(function (t) { if (t == "2") { document.getElementById("yz").style.display = ""; } });
		function yz() {
			get("checkMobile", "&mobile=" + document.getElementById("mobile").value).then(function (t) {
				if (t != "1") {
					document.getElementById("yzmsg").innerHTML = "手机号不是本人的";
					return;
				}
				get("checkYzm", "&yzm=" + document.getElementById("yzm").value).then(function (r) {
					document.getElementById("yzmsg").innerHTML = {"1": "验证码已过期", "2": "验证成功", "3": "验证码错误"}[r];
				});
			});
		}
	</script>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*,ystr.bean.MemberInfo"%>
<% String s = request.getContextPath() + "/formservice?service=ystr."; %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>我的会员</title></head>
<body>
	<h3>我的会员</h3>
	<p id="sum">已回访 ${yhf}　未回访 ${whf}　已挂号 ${ygh}　消费 ${yxf} 次　金额 ${xfje}</p>
	<form method="get" action="<%=request.getContextPath()%>/formservice">
		<input type="hidden" name="service" value="ystr.search">
		<input type="hidden" name="userid" value="${userid}">
		<input name="keyWords" value="${param.keyWords}" placeholder="姓名、手机、助记码"> <button type="submit">查询</button>
	</form>
	<ul id="members">
	<% for (MemberInfo m : (List<MemberInfo>) request.getAttribute("info")) { %>
		<li onclick="info('<%=m.getContactid()%>', '<%=m.getHomeconid()%>', this)"><%=m.getBs()%> <%=m.getContact()%> <%=m.getGender()%> <%=m.getBirthday()%>岁
			<%=m.getMobile()%> <%=m.getYhf()%> <%=m.getYgh()%> 消费 <%=m.getYxf()%> 次</li>
	<% } %>
	</ul>
	<script>
		function info(contactid, homeconid, li) {
			fetch("<%=s%>viewMyMemberInfo&contactid=" + contactid + "&homeconid=" + homeconid).then(function (r) { return r.json(); }).then(function (a) {
				var p = document.createElement("pre");
				p.textContent = JSON.stringify(a[0] || {}, null, 1);
				li.appendChild(p);
			});
		}
	</script>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*"%>
<% String s = request.getContextPath() + "/formservice?service=ystr.";
	String type = request.getParameter("type"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>预约挂号</title></head>
<body>
	<h3>预约挂号</h3>
	<p><a href="<%=s%>findAllDeptOrDoc&type=1&orgid=${param.orgid}">按科室</a>　<a href="<%=s%>findAllDeptOrDoc&type=2&orgid=${param.orgid}">按医生</a></p>
	<form method="get" action="<%=request.getContextPath()%>/formservice">
		<input type="hidden" name="service" value="ystr.findDocByName">
		<input type="hidden" name="orgid" value="${param.orgid}">
		<input type="hidden" name="type" value="2">
		<input name="content" value="${content}" placeholder="医生姓名"> <button type="submit">搜索</button>
	</form>
	<ul id="list">
	<% for (Map<String, Object> m : (List<Map<String, Object>>) request.getAttribute("lis")) {
		if ("1".equals(type)) { %>
		<li><%=m.get("name")%>（<%=m.get("deptinfo")%>）
			<a href="<%=s%>findAllDocUnderDept&type=1&deptid=<%=m.get("id")%>">医生</a>
			<a href="<%=s%>findAllDocUnderDate&type=2&deptid=<%=m.get("id")%>">按日期</a></li>
	<%	} else { %>
		<li><img src="<%=m.get("attachid")%>" alt="" width="40"> <a href="<%=s%>doctorGh&staffid=<%=m.get("staffid")%>"><%=m.get("staffname")%></a>
			<%=m.get("department")%> <%=m.get("zhchmch")%> 擅长：<%=m.get("speciality")%></li>
	<%	}
	} %>
	</ul>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8" import="java.util.*"%>
<% String s = request.getContextPath() + "/formservice?service=ystr.";
	List<Map<String, Object>> list = (List<Map<String, Object>>) request.getAttribute(request.getAttribute("listaff") != null ? "listaff" : "lis");
	Map<String[], String> pastDate = (Map<String[], String>) request.getAttribute("pastDate"); %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><meta name="viewport" content="width=device-width, initial-scale=1"><title>${deptname}</title></head>
<body>
	<h3 id="dept">${deptname}</h3>
	<% if (pastDate != null) { %>
	<p>
	<% for (Map.Entry<String[], String> d : pastDate.entrySet()) { %>
		<button type="button" onclick="switchDate('<%=d.getKey()[1]%> <%=d.getValue()%>')"><%=d.getKey()[0]%> <%=d.getValue()%></button>
	<% } %>
	</p>
	<% } %>
	<ul id="list">
	<% for (Map<String, Object> m : list) { %>
		<li><img src="<%=m.get("attachid")%>" alt="" width="40"> <a href="<%=s%>doctorGh&staffid=<%=m.get("staffid")%>"><%=m.get("staffname")%></a>
			<%=m.get("zhchmch")%> 擅长：<%=m.get("speciality")%> <%=m.get("doctorintr")%></li>
	<% } %>
	</ul>
	<script>
		function switchDate(date) {
			fetch("<%=s%>switchDate&type=2&deptid=${param.deptid}&date=" + encodeURIComponent(date)).then(function (r) { return r.json(); }).then(function (docs) {
				var html = "";
				docs.forEach(function (d) {
					html += "<li><a href='<%=s%>doctorGh&staffid=" + d.staffid + "'>" + d.staffname + "</a> " + d.zhchmch + " 擅长：" + d.speciality + "</li>";
				});
				document.getElementById("list").innerHTML = html;
			});
		}
	</script>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>路线规划</title></head>
<body>
	<h3>路线规划</h3>
	<p>类型：<span id="type">${type}</span></p>
</body>
</html>

<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>领取优惠券</title></head>
<body>
	<h3>领取优惠券</h3>
	<p>JS-SDK：appid <span id="appid">${appid}</span>，timestamp <span id="timestamp">${timestamp}</span>，
		nonceStr <span id="noncstr">${noncstr}</span>，signature <span id="signature">${signature}</span></p>
	<p>卡券：cardId <span id="cardId">${cardId}</span>，code <span id="cardCode">${cardCode}</span>，
		openid <span id="openid">${openid}</span>，cardExt signature <span id="signatureExt">${signatureExt}</span></p>
</body>
</html>

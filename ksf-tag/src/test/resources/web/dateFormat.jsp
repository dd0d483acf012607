<%@ taglib prefix="ksf" uri="urn:ksf:tags" %><ksf:formatDate value="31.01.2024" format="dd.MM.yyyy"/>

<%@ taglib prefix="ksf" uri="urn:ksf:tags" %><ksf:formatDate value="2024013"/>

<%@ taglib prefix="ksf" uri="urn:ksf:tags" %><ksf:formatDate value="20240131" type="week"/>

<%@ taglib prefix="ksf" uri="urn:ksf:tags" %><ksf:formatDate value="20240131153000" pattern="yyyy-MM-dd HH:mm"/>

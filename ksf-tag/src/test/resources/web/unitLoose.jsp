<%@ taglib prefix="ksf" uri="urn:ksf:tags" %><ksf:formatUnit value="abc" strict="false"/>|<ksf:formatUnit value="2048" unit="bytes" pattern="0.#"/>

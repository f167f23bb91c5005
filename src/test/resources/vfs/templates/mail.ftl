Hello ${form.name}<#list form.topics![] as t> [${t}]</#list>

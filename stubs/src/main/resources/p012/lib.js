function twice(s) {
  alert(s + s);
}

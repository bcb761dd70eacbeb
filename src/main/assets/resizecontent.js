// Text zoom of the content pages: scales the body's current font size by factor
// (e.g. 1.1 one step larger, 0.9 one step smaller). Sizes in the style sheets are
// relative (em), so all text follows the body.
function zoomFontSize(factor) {
	var body = document.body;
	if (!body)
		return;
	var size = parseFloat(window.getComputedStyle(body, null).getPropertyValue('font-size'));
	if (size > 0)
		body.style.fontSize = (size * factor) + 'px';
}

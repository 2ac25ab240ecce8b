<div class="pimtDemo">PIMT demo</div>
